alert('A group of this name exists already.');
