alert('A profile of this name exists already.');
