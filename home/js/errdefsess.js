alert('There are no sessions to choose from.');
